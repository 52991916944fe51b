// Stand-in for the device SDK (not served by any registry): a setting request, a topic and an operation.
package com.jieli.lib.dv.control.json.bean;

public class SettingCmd {
    private String topic;
    private String operation;

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public String getOperation() {
        return operation;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }
}
