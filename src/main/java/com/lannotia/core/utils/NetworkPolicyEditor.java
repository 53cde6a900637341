package com.lannotia.core.utils;

import android.net.INetworkPolicyManager;
import android.net.NetworkPolicy;
import android.net.NetworkTemplate;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

/**
 * Reads the network policies of the policy service and changes the data limit of one template.
 * Needs the MANAGE_NETWORK_POLICY permission.
 */
public class NetworkPolicyEditor {

    private final INetworkPolicyManager policyService;
    private final List<NetworkPolicy> policies = new ArrayList<NetworkPolicy>();

    public NetworkPolicyEditor(INetworkPolicyManager policyService) {
        this.policyService = policyService;
    }

    public void read(String callingPackage) {
        policies.clear();
        try {
            NetworkPolicy[] current = policyService.getNetworkPolicies(callingPackage);
            if (current != null) {
                policies.addAll(Arrays.asList(current));
            }
        } catch (RemoteException e) {
            throw new RuntimeException("problem reading network policies", e);
        }
    }

    /**
     * The limit of the template's policy, or NetworkPolicy.LIMIT_DISABLED (-1) without one.
     */
    public long getPolicyLimitBytes(NetworkTemplate template) {
        NetworkPolicy policy = getPolicy(template);
        return policy != null ? policy.limitBytes : NetworkPolicy.LIMIT_DISABLED;
    }

    public void setPolicyLimitBytes(NetworkTemplate template, long limitBytes) {
        NetworkPolicy policy = getPolicy(template);
        if (policy == null) {
            policy = new NetworkPolicy(template, 1, TimeZone.getDefault().getID(),
                    NetworkPolicy.WARNING_DISABLED, limitBytes, true);
            policies.add(policy);
        }
        policy.limitBytes = limitBytes;
        policy.inferred = false;
        policy.clearSnooze();
        try {
            policyService.setNetworkPolicies(policies.toArray(new NetworkPolicy[policies.size()]));
        } catch (RemoteException e) {
            throw new RuntimeException("problem writing network policies", e);
        }
    }

    private NetworkPolicy getPolicy(NetworkTemplate template) {
        for (NetworkPolicy policy : policies) {
            if (policy.template.equals(template)) {
                return policy;
            }
        }
        return null;
    }
}
