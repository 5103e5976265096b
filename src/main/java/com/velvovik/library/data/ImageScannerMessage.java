/*
 * Pairs a command string with an arbitrary payload object; both are set at construction and can be
 * replaced later through the setters.
 */
package com.velvovik.library.data;

public class ImageScannerMessage {
    private String command;
    private Object obj;

    public ImageScannerMessage(String command,Object obj) {
        setObj(obj);
        setCommand(command);
    }

    public String getCommand() {
        return command;
    }

    public Object getObj() {
        return obj;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public void setObj(Object obj) {
        this.obj = obj;
    }
}
