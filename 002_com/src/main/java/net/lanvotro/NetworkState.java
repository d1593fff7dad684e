package net.lanvotro;

/**
 * Constants carry no explicit codes, so ordinal() follows declaration order; inserting or
 * reordering values changes the ordinal of every later constant.
 */
public enum NetworkState {

    NETWORK_STATE_NULL,                     /* no connections */
    NETWORK_STATE_CONNECT_SUCCEED,          /* connect successfully */
    NETWORK_STATE_DISCONNECT_SUCCEED,       /* disconnection successful */
    NETWORK_STATE_SERVER_DISCONNECT,        /*server disconnect*/
    NETWORK_STATE_CONNECT_FAILED,           /* connection failed */
    NETWORK_STATE_LOGON_SUCCEED,            /* login successfully */
    NETWORK_STATE_LOGON_FAILED,             /* login failed */
    NETWORK_STATE_MOUNT_POINT_ERROR,        /* mountpoint error*/
    NETWORK_STATE_CONNECT_ING,              /* connecting */

    NETWORK_STATE_RXD,                      /* receive data*/
    NETWORK_STATE_TXD                       /* sending data*/


}
