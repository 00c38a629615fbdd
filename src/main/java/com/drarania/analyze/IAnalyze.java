package com.drarania.analyze;

import com.drarania.analyze.event.Event;

import java.util.Map;

/**
 * Description: 统计的顶层接口
 */
public interface IAnalyze {

    /**
     * 获取平台的名字
     *
     * @return 平台的名字
     */
    String getPlatformName();

    /**
     * 统计的初始化
     */
    void init();

    /**
     * 判断的当前的初始化状态
     *
     * @return 返回初始化的状态
     */
    boolean isInit();

    /**
     * 普通事件事件上报
     *
     * @param event 事件
     */
    void sendEvent(Event event);


    /**
     * 设置事件属性
     *
     * @param key   参数的key
     * @param value 参数的value
     */
    void setEventProperty(String key, String value);

    /**
     * 设置用户属性
     *
     * @param key   用户属性
     * @param value 用户属性
     */
    void setUserProperty(String key, String value);


    /**
     * 设置psuedoid
     *
     * @param psuedoid psuedoid
     */
    void setPseudoId(String psuedoid);

    /**
     * 设置learingsid
     *
     * @param learningsId learningsId
     */
    void setLearningsId(String learningsId);

    /**
     * 设置luid
     *
     * @param luid luid
     */
    void setLuid(String luid);

    /**
     * 回调AF激活
     *
     * @param data AF转化数据
     */
    void onAfConversionDataSuccess(Map<String, String> data);

}
