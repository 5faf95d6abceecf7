/*
 * Plain holder of a platform id and name, both null until assigned.
 */
package app.reward.config;

public class AdPlatformConfig {
    public String platformId;
    public String platformName;
}
