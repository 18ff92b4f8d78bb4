/*
 * Wraps the system service registered as "pax_traffic" so callers can query data usage and set
 * usage limits per network, per package and per repeating cycle. Each public method looks the
 * service up anew and throws PaxTrafficException when no binder is registered. It then validates
 * its arguments and returns -1 (or null for the array query) on bad input without calling the
 * service. Valid calls run openSession, the remote operation, then closeSession in that order, all
 * while holding the instance lock, so sessions opened through this object never interleave. Remote
 * failures are logged and turned into -1 or null rather than thrown.
 */
package com.pax.api.network;

import android.os.IBinder;
import android.os.RemoteException;
import android.os.ServiceManager;

import com.brimenix.os.IPaxTrafficService;

public class PaxTrafficManager {

    /**
     * Created lazily by getInstance; the constructor is private, so getInstance is the only way to
     * obtain an object.
     */
    public static PaxTrafficManager uniqueInstance = null;

    private PaxTrafficManager() {

    }

    public static PaxTrafficManager getInstance() {
        if (uniqueInstance == null)
            uniqueInstance = new PaxTrafficManager();
        return uniqueInstance;
    }

    /**
     * Looks the binder up on every call instead of caching it, so each call uses whatever binder
     * is registered at that moment; a null binder means the service is not registered and yields
     * null.
     */
    private IPaxTrafficService getTrafficService() {
        IBinder binder = ServiceManager.getService("pax_traffic");
        if (binder == null) {
            return null;
        }
        return IPaxTrafficService.Stub.asInterface(binder);
    }

    /**
     * RemoteException is logged here rather than rethrown, so a failed open does not stop the
     * caller from going on to the query and closeSession; being synchronized on the same instance
     * as the public methods, it re-enters the lock they already hold.
     */
    private synchronized void openSession(IPaxTrafficService traffic) {
        try {
            traffic.openSession();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same handling as openSession; the public methods reach it only after the remote operation
     * has returned without throwing.
     */
    private synchronized void closeSession(IPaxTrafficService traffic) {
        try {
            traffic.closeSession();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 返回从startTime到endTime时间内的所有流量
     *
     * @param network   1 为WIFI，2为MOBILE
     * @param startTime 单位为毫秒
     * @param endTime   单位为毫秒
     * @return 单位为MB
     */
    public synchronized long getTotalDataTraffic(int network, long startTime,
                                                 long endTime) throws PaxTrafficException {

        // The service lookup comes before the argument checks, so a missing service throws even
        // when the arguments would be rejected anyway: network 3 with no service registered throws
        // instead of returning -1.
        IPaxTrafficService traffic = getTrafficService();

        if (traffic == null) {
            throw new PaxTrafficException((byte) 100);
        }

        long ret = -1;
        // Only 1 and 2 pass; any other value, such as 0 or 3, returns -1 without contacting the
        // service.
        if (network != 1 && network != 2) {
            return -1;
        }
        // Only non-positive times are rejected here; the relative order of startTime and endTime
        // is left to the service.
        if ((startTime <= 0) || (endTime <= 0)) {
            return -1;
        }

        try {
            openSession(traffic);
            // ret stays -1 if the remote call throws, so -1 stands for both invalid input and a
            // failed query.
            ret = traffic.getTotalDataTraffic(network, startTime, endTime);
            closeSession(traffic);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * 返回从startTime到endTime时间内指定应用使用的总流量
     *
     * @param network   1 为WIFI，2为MOBILE
     * @param startTime 单位为毫秒
     * @param endTime   单位为毫秒
     * @param pkgName   包名
     * @return 单位为MB
     */
    public synchronized long getDataTrafficByPkg(int network, long startTime,
                                                 long endTime, String pkgName) throws PaxTrafficException {
        IPaxTrafficService traffic = getTrafficService();

        if (traffic == null) {
            throw new PaxTrafficException((byte) 100);
        }

        long ret = -1;
        if (network != 1 && network != 2) {
            return -1;
        }
        if ((startTime <= 0) || (endTime <= 0)) {
            return -1;
        }
        // Rejects null and empty package names; a name made only of spaces still passes.
        if (pkgName == null || pkgName.length() <= 0) {
            return -1;
        }
        try {
            openSession(traffic);
            ret = traffic.getDataTrafficByPkg(network, startTime, endTime,
                    pkgName);
            closeSession(traffic);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * 返回从startTime到endTime时间内所有应用流量
     *
     * @param network   1 为WIFI，2为MOBILE
     * @param startTime 单位为毫秒
     * @param endTime   单位为毫秒
     * @return 每个应用的流量
     */
    public synchronized String[] getAllAppDataTraffic(int network,
                                               long startTime, long endTime) throws PaxTrafficException {
        IPaxTrafficService traffic = getTrafficService();
        if (traffic == null) {
            throw new PaxTrafficException((byte) 100);
        }

        // null is the result both for invalid arguments and for a remote failure, so callers must
        // check for it before reading entries.
        String[] ret = null;
        if (network != 1 && network != 2) {
            return null;
        }
        if ((startTime <= 0) || (endTime <= 0)) {
            return null;
        }
        try {
            openSession(traffic);
            ret = traffic.getAllAppDataTraffic(network, startTime, endTime);
            closeSession(traffic);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * 设置总流量限制
     *
     * @param network   1 为WIFI，2为MOBILE
     * @param threshold 单位为MB
     * @return 0 为成功，－1 为失败
     */
    public synchronized int setTrafficLimit(int network, long threshold) throws PaxTrafficException {

        IPaxTrafficService traffic = getTrafficService();
        if (traffic == null) {
            throw new PaxTrafficException((byte) 100);
        }

        if (network != 1 && network != 2) {
            return -1;
        }
        if (threshold <= 0) {
            return -1;
        }

        try {
            openSession(traffic);
            // Any result of the remote setter is not read; the 0 below means only that
            // openSession, this call and closeSession ran without an exception reaching the catch.
            traffic.setTrafficLimit(network, threshold);
            closeSession(traffic);
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * 设置指定应用的总流量限制
     *
     * @param network   1 为WIFI，2为MOBILE
     * @param threshold 单位为MB
     * @param pkgName   包名
     * @return 0 为成功，－1 为失败
     */
    public synchronized int setTrafficLimitbyPkg(int network, long threshold,
                                                 String pkgName) throws PaxTrafficException {
        IPaxTrafficService traffic = getTrafficService();
        if (traffic == null) {
            throw new PaxTrafficException((byte) 100);
        }

        if (network != 1 && network != 2) {
            return -1;
        }
        if (threshold <= 0) {
            return -1;
        }

        // Checks run in the order network, threshold, package name, and every failure gives the
        // same -1, so the caller cannot tell which check failed.
        if (pkgName == null || pkgName.length() <= 0) {
            return -1;
        }
        try {
            openSession(traffic);
            traffic.setTrafficLimitbyPkg(network, threshold, pkgName);
            closeSession(traffic);
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * 设置总流量限制，周期性
     *
     * @param network   1 为WIFI，2为MOBILE
     * @param threshold 单位为MB
     * @param cycle     代表周期时间，只有跟周期单位配合才是一个真实的周期
     *                  如果周期单位是天，那么周期时间为 1
     *                  如果周期单位是周，那么周期时间范围为1-7
     *                  如果周期单位是月，那么周期时间范围为1-31
     * @param unit      1 为天，2为周，3 为月
     * @return 0 为成功，－1 为失败
     */
    public synchronized int setCycleTrafficLimit(int network, long threshold,
                                                 int cycle, int unit) throws PaxTrafficException {

        IPaxTrafficService traffic = getTrafficService();
        if (traffic == null) {
            throw new PaxTrafficException((byte) 100);
        }

        if (network != 1 && network != 2) {
            return -1;
        }
        if (threshold <= 0) {
            return -1;
        }
        // checkCycle rejects unknown units and out-of-range cycles; for example, unit 2 with cycle
        // 8 returns -1 before the service is touched.
        if (!checkCycle(cycle, unit)) {
            return -1;
        }
        try {
            openSession(traffic);
            traffic.setCycleTrafficLimit(network, threshold, cycle, unit);
            closeSession(traffic);
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * 设置指定应用的总流量限制，周期性
     *
     * @param network   1 为WIFI，2为MOBILE
     * @param threshold 单位为MB
     * @param cycle     代表周期时间，只有跟周期单位配合才是一个真实的周期
     *                  如果周期单位是天，那么周期时间为 1
     *                  如果周期单位是周，那么周期时间范围为1-7
     *                  如果周期单位是月，那么周期时间范围为1-31
     * @param unit      1 为天，2为周，3 为月
     * @param pkgName   包名
     * @return 0 为成功，－1 为失败
     */
    public synchronized int setCycleTrafficLimitbyPkg(int network, long threshold,
                                                      int cycle, int unit, String pkgName) throws PaxTrafficException {
        IPaxTrafficService traffic = getTrafficService();
        if (traffic == null) {
            throw new PaxTrafficException((byte) 100);
        }

        if (network != 1 && network != 2) {
            return -1;
        }
        if (threshold <= 0) {
            return -1;
        }
        if (!checkCycle(cycle, unit)) {
            return -1;
        }
        // The package-name check runs last, after the same network, threshold and cycle checks as
        // setCycleTrafficLimit.
        if (pkgName == null || pkgName.length() <= 0) {
            return -1;
        }
        try {
            openSession(traffic);
            traffic.setCycleTrafficLimitbyPkg(network, threshold, cycle, unit,
                    pkgName);
            closeSession(traffic);
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Each unit has its own range: unit 1 needs cycle 1, unit 2 needs 1 to 7, and unit 3 needs 1
     * to 31. Any other unit, such as 0 or 4, leaves ret false. For example, (15, 3) is valid and
     * (15, 2) is not.
     */
    private boolean checkCycle(int cycle, int unit) {
        boolean ret = false;
        if (unit == 1) {

            if (cycle == 1) {
                ret = true;
            }
        } else if (unit == 2) {
            if (cycle >= 1 && cycle <= 7) {
                ret = true;
            }
        } else if (unit == 3) {
            if (cycle >= 1 && cycle <= 31) {
                ret = true;
            }
        }
        return ret;
    }
}
