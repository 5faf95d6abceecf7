/*
 * Lists the analytics platforms, each constant holding the IDataStatistic implementation class
 * that getClz returns.
 */
package com.mivivan.sdk.Datastatistic;

public enum DataType {
    /**
     * 对应数据分析平台
     */
    AppsFlyer(AppsFlyer.class),
    FacebookAnalysis(FacebookAnalysis.class),

    ;
    final Class<? extends IDataStatistic> clzz;

    DataType(Class<? extends IDataStatistic> clzz) {
        this.clzz = clzz;
    }

    public Class<? extends IDataStatistic> getClz() {
        return clzz;
    }
}
