/*
 * Plain holder for one web_permissions row; the constructor only copies its five values and the
 * class has no behaviour.
 */
package com.web.browser.db;

/**
 * One row of web_permissions: a permission of a domain and whether it was allowed or denied.
 */
public class SitePermission {
    public long id;
    public String domain;
    /**
     * WebPermissions.code of the permission.
     */
    public int permissionId;
    /**
     * CRC32 of the domain without "www.", as WebPermissionManager.computeHash gives it; 0 for
     * rows stored before the key existed.
     */
    public long domainKey;
    /**
     * 1 allowed, 2 denied.
     */
    public int status;

    /**
     * permissionId and status are both ints, so swapping them compiles; keep the argument order.
     */
    public SitePermission(long id, String domain, int permissionId, long domainKey, int status) {
        this.id = id;
        this.domain = domain;
        this.permissionId = permissionId;
        this.domainKey = domainKey;
        this.status = status;
    }
}
