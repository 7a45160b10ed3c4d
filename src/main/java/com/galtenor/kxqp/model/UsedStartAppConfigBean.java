package com.galtenor.kxqp.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The special-app tips already handled: one record per package and tip id.
 */
public class UsedStartAppConfigBean {

    private List<UsedDataBean> data = new ArrayList<>();

    public List<UsedDataBean> getData() {
        return data;
    }

    public static class UsedDataBean {
        private String pkg;
        private int tip_id;
        private int count;

        public UsedDataBean(String pkg, int tipId, int count) {
            this.pkg = pkg;
            this.tip_id = tipId;
            this.count = count;
        }

        public String getPkg() {
            return pkg;
        }

        public int getTip_id() {
            return tip_id;
        }

        public void setTip_id(int tipId) {
            this.tip_id = tipId;
        }
    }
}
