/*
 * Plain data holder for a service's id, name, code and icon string.
 */
package app.dmt.model;

public class ServiceDetails {

    public String serviceId;
    public String serviceName;
    public String serviceCode;
    public String serviceIcon;
}
