package com.misaria.g08android.entity;

/** Where and as whom to reach the MQTT broker (g20/v1/server/mqtt). */
public class MqttInfoEntity {
    public String host;
    public int port;
    public String client_id;
    public String user;
    public String password;
}
