/*
 * Reply to getbalance: the balance history rows (content), the minimum top-up (basic), a discount
 * note (condition) and the services on sale; the balance text itself comes in message.
 */
package com.garvirel.core.model;

import java.io.Serializable;
import java.util.List;

public class GetBalanceResponse extends BaseResponse implements Serializable {

    private List<Balance> content;
    private String condition;
    private Integer basic;
    private List<Service> services;

    public List<Balance> getContent() {
        return content;
    }

    public void setContent(List<Balance> content) {
        this.content = content;
    }

    public String getCondition() {
        return condition;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }

    public Integer getBasic() {
        return basic;
    }

    public void setBasic(Integer basic) {
        this.basic = basic;
    }

    public List<Service> getServices() {
        return services;
    }

    public void setServices(List<Service> services) {
        this.services = services;
    }
}
