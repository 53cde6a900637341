package com.lannotia.sandy.sandbag.support;

import com.lannotia.sandy.sandbag.HttpResult;
import com.lannotia.sandy.sandbag.enrollment.IEnrollment;
import com.lannotia.sandy.sandbag.string;

/**
 *
 * @brief class which models Support feature on Sandy
 *
 * This class models the support features in sandy. This class enables access
 * to chat, bulletin board, ticketing system and other support related features
 * of sandy to be accessible to the external client.
 *
 * The classes enlisted here, namely, Chat, Bulletins and Ticketing are
 * base or Application service classes, that receive operational commands from
 * the external clients to manipulate the state of the fundamental entities
 * supported in the respective service features.
 *
 *
 */
public interface ISupport {

    /**
     *
     * @brief function that gets the bulletin service accessor
     *
     * This call returns the BulletinService accessor, which enables access
     * to access and manipulate the incident objects on sandy.
     *
     */
    IBulletins getBulletins();

    /**
     *
     * @brief function that gets the chat service accessor
     *
     * This call returns the Chat Service accessor, which enables access
     * to send and receive messages to/from other sandy console users or
     * other users in the organization.
     *
     */
    IChat getChat();

    /**
     *
     * @brief function that gets the remote control feature URL for a particular enrollment
     *
     * @param owner the enrollment of the SandyDroid device.
     * @return the URL to be used by the client to consume the service.
     */
    HttpResult<string> getRemoteControlUrl(IEnrollment owner);

    /**
     *
     * @brief function to get the ticket service interface
     */
    ITicketing getTicketing();
}
