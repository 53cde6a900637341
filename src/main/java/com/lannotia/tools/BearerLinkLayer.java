/*
 * Link layer whose activation only creates a client transport channel of the requested kind with a
 * new FrameA. The host, port and identifier are not used by this method.
 */
package com.lannotia.tools;

import android.content.Context;

import com.lannotia.core.stack.link.LinkLayerAbstract;
import com.lannotia.core.transport.EnumTransportChannel;
import com.lannotia.core.transport.TransportChannel;
import com.lannotia.core.transport.frame.FrameA;

public class BearerLinkLayer extends LinkLayerAbstract
{
	Context mContext;

	@Override
	public void __ActivateLink(String host, int port, String connIdentifier, EnumTransportChannel tch)
	{
		transportChannel = (TransportChannel) TransportChannel.createClientTransportInstance(tch, new FrameA());
	}
}
