package com.lannotia.enrollment;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.RestrictionsManager;
import android.os.Bundle;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import com.lannotia.core.cert.ApCertHelper;
import com.lannotia.core.modules.data.EnrollmentData;
import com.lannotia.core.utils.AppUtils;
import com.lannotia.enrollment.deviceinfo.Device;
import com.lannotia.enrollment.deviceinfo.storage.StorageData;
import com.lannotia.enrollment.gcm.Gcm;
import com.lannotia.sandy.sandbag.enrollment.IEnrollment;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.Closeable;
import java.io.IOException;
import java.net.ProxySelector;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import standin.anchor.AnchorServer;

/**
 * Starts the stand-in anchor on 127.0.0.1 for one test and points the app at it: the managed
 * configuration's deployment URL, TLS trust in the root the app ships (R.raw.root), and the
 * anchor's host name routed to 127.0.0.1. The app's singletons are cleared first, since each
 * test has a fresh Application.
 */
public final class AnchorFixture implements Closeable
{
    static final String DOMAIN = "demo";

    public final Application app = RuntimeEnvironment.getApplication();
    public final AnchorServer server;
    private final ProxySelector previousSelector = ProxySelector.getDefault();
    private final SSLSocketFactory previousFactory = HttpsURLConnection.getDefaultSSLSocketFactory();

    public AnchorFixture() throws Exception
    {
        for (Class<?> type : new Class<?>[]{Registration.class, SessionToken.class, EnrollmentConfig.class,
                AppUpdateManager.class, ApCertHelper.class, AppUtils.class, Gcm.class, Device.class, StorageData.class,
                Class.forName(EnrollmentData.class.getName() + "$EnrollmentDBHelper")})
        {
            for (java.lang.reflect.Field field : type.getDeclaredFields())
            {
                if (java.lang.reflect.Modifier.isStatic(field.getModifiers()) && field.getType() == type)
                {
                    ReflectionHelpers.setStaticField(field, null);
                }
            }
        }
        server = new AnchorServer();
        server.addDomain(DOMAIN);
        ProxySelector.setDefault(server.proxySelector(previousSelector));

        KeyStore trusted = KeyStore.getInstance("PKCS12");
        trusted.load(null, null);
        trusted.setCertificateEntry("root", CertificateFactory.getInstance("X.509")
                .generateCertificate(app.getResources().openRawResource(R.raw.root)));
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trusted);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(null, tmf.getTrustManagers(), null);
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());

        Bundle restrictions = new Bundle();
        restrictions.putString(app.getString(R.string.key_deployment_url), server.url() + "/" + DOMAIN);
        shadowOf((RestrictionsManager) app.getSystemService(Context.RESTRICTIONS_SERVICE)).setApplicationRestrictions(restrictions);

        // the device's primary storage, which the device info reads
        shadowOf((StorageManager) app.getSystemService(Context.STORAGE_SERVICE)).addStorageVolume(new StorageVolume("primary",
                app.getFilesDir(), app.getFilesDir(), "Internal storage", true, false, true, false, false, 0,
                UserHandle.getUserHandleForUid(0), null, null, "mounted"));
    }

    public IEnrollment enrollment()
    {
        return Registration.getInstance(app);
    }

    @Override
    public void close() throws IOException
    {
        server.close();
        ProxySelector.setDefault(previousSelector);
        HttpsURLConnection.setDefaultSSLSocketFactory(previousFactory);
    }
}
