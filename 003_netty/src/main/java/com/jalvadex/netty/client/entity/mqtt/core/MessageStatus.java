/*
 * Message statuses named after the MQTT QoS 2 acknowledgement packets, plus None.
 */
package com.jalvadex.netty.client.entity.mqtt.core;

public enum  MessageStatus {
    None, PUB,PUBREC,PUBREL, COMPLETE;
}
