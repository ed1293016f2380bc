/*
 * Record of a request string, two guids and a long time value, all fixed at construction and read
 * back through getters.
 */
package com.braratro.croqueta.Models;

public class HistoryModel {

    private String request;
    private String guid;
    private String componentGuid;
    private long time;


    public HistoryModel(String request, String guid, String componentGuid, long time) {
        this.request = request;
        this.guid = guid;
        this.componentGuid = componentGuid;
        this.time = time;
    }

    public String getRequest() {
        return request;
    }

    public String getGuid() {
        return guid;
    }

    public long getTime() {
        return time;
    }

    public String getComponentGuid() {
        return componentGuid;
    }
}
