/*
 * Holds one analytics event: its name, a Bundle of parameters, an optional value to sum, the
 * platforms to send it to, and an id and foreground flag that are set after construction.
 * Instances are created through the nested Builder, which chooses the constructor form from
 * whether platforms were given. send() passes the event to AnalyzeManager.
 */
package com.drarania.analyze.event;

import android.os.Bundle;

import com.drarania.analyze.AnalyzeManager;
import com.drarania.analyze.platform.AnalyzePlatform;

/**
 * 事件
 *
 */
public class Event {
    //事件参数
    protected Bundle bundle;
    //事件的名字
    protected String name;
    /**
     * Only the Builder assigns this field, and it stays null when no value was set.
     */
    private Double valueToSum;
    //方式是不是app从后台切换到前台
    private boolean isAppEnterFront;

    //发送的平台tag
    private final AnalyzePlatform[] sendPlatform;
    /**
     * The Builder does not set this; it is assigned afterwards through setEventId.
     */
    private String eventId;
    /**
     * With no platform arguments, varargs yields an empty array, not null, and that array is
     * stored. A single null element, as from setPlatform((AnalyzePlatform) null), stores null
     * instead.
     */
    Event(String name, Bundle bundle, AnalyzePlatform... platform) {
        this.name = name;
        this.bundle = bundle;
        //如果都是null,那么也不用了创建了
        if(platform != null && platform.length == 1 && platform[0] ==null){
            this.sendPlatform = null;
        }else {
            this.sendPlatform = platform;
        }
    }

    /**
     * 获取发送平台的tag
     *
     * @return tag集合
     */
    public AnalyzePlatform[] getSendPlatform() {
        // Returns the stored array itself, which can be null or empty depending on how the
        // constructor ran.
        return sendPlatform;
    }

    /**
     * 获取事件的参数
     *
     * @return 事件参数
     */
    public Bundle getBundle() {
        return bundle;
    }

    public void setBundle(Bundle bundle) {
        this.bundle = bundle;
    }

    /**
     * 获取事件的名字
     *
     * @return 事件名字
     */
    public String getName() {
        return name;
    }


    /**
     * 获取累加的值
     *
     * @return 获取额外的值
     */
    public Double getValueToSum() {
        return valueToSum;
    }

    /**
     * 是否是APP从后台进入前台
     *
     * @return true是
     */
    public boolean isAppEnterFront() {
        return isAppEnterFront;
    }

    public void setAppEnterFront(boolean appEnterFront) {
        isAppEnterFront = appEnterFront;
    }

    /**
     * 发送当前的事件
     */
    public void send(){
        // The event is handed to AnalyzeManager.sendEvent as is, with no local checks.
        AnalyzeManager.sendEvent(this);
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public String getEventId(){
        return this.eventId;
    }

    public static class Builder {

        private Bundle bundle;
        private final String eventName;
        private Double valueToSum;
        private AnalyzePlatform[] platform;

        public Builder(String eventName) {
            this.eventName = eventName;
        }


        public Builder setBundle(Bundle bundle) {
            this.bundle = bundle;
            return this;
        }

        public Builder setPlatform(AnalyzePlatform... platform) {
            this.platform = platform;
            return this;
        }


        /**
         * 设置累加值
         *
         * @param valueToSum 累加值
         * @return 构建者
         */
        public Builder setValueToSum(Double valueToSum) {
            this.valueToSum = valueToSum;
            return this;
        }

        public Event build() {
            final Event event;
            // platform is null when setPlatform was never called or was given a null array; the
            // two-argument call then gives the event an empty platform array.
            if (platform == null) {
                event = new Event(eventName, bundle);
            } else {
                event = new Event(eventName, bundle, platform);
            }
            // A null valueToSum leaves the field at its null default.
            if (valueToSum != null) {
                event.valueToSum = valueToSum;
            }
            return event;
        }
    }
}
