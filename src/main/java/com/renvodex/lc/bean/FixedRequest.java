package com.renvodex.lc.bean;

/**
 * The fixed frame of an API answer: status, info, and the config with the logged-in user.
 */
public class FixedRequest {
    private int status;
    private String info;
    private FixedConfig fixed_config;
    private Data data;

    public int getStatus() {
        return status;
    }

    public String getInfo() {
        return info;
    }

    public FixedConfig getFixed_config() {
        return fixed_config;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        private FixedConfig fixed_config;

        public FixedConfig getFixed_config() {
            return fixed_config;
        }
    }

    public static class FixedConfig {
        private Object login_user;

        public Object getLogin_user() {
            return login_user;
        }
    }
}
