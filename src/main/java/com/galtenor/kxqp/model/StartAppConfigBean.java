package com.galtenor.kxqp.model;

import java.util.List;

/**
 * The special-app tips: for each package, the tip to show when it is started or added.
 */
public class StartAppConfigBean {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String pkg;
        private TipBean tip;

        public String getPkg() {
            return pkg;
        }

        public TipBean getTip() {
            return tip;
        }

        public static class TipBean {
            private int tip_id;
            private int tip_type;
            private int tip_action;
            private int market;
            private String tip_title;
            private String tip_content;
            private String tip_h5;
            private String tip_url;
            private String target_pkg;

            public int getTip_id() {
                return tip_id;
            }

            public int getTip_type() {
                return tip_type;
            }

            public int getTip_action() {
                return tip_action;
            }

            public int getMarket() {
                return market;
            }

            public String getTip_title() {
                return tip_title;
            }

            public String getTip_content() {
                return tip_content;
            }

            public String getTip_h5() {
                return tip_h5;
            }

            public String getTip_url() {
                return tip_url;
            }

            public String getTarget_pkg() {
                return target_pkg;
            }
        }
    }
}
