/*
 * Mutable holder for two strings, a station and a project, each read and written through its own
 * getter and setter.
 */
package com.jalvadex.netty.client.common;

public class TaskMessage {
    private String station;
    private String project;

    public String getStation() {
        return station;
    }

    public void setStation(String station) {
        this.station = station;
    }

    public String getProject() {
        return project;
    }

    public void setProject(String project) {
        this.project = project;
    }
}
