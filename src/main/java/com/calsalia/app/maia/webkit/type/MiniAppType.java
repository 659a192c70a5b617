/*
 * Two mini-app kinds, each with a fixed string returned by getName.
 */
package com.calsalia.app.maia.webkit.type;

public enum MiniAppType {

    STAND("stand_mini_app"),
    NEW_TASK("new_task_mini_app");

    private String name;

    MiniAppType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

}
