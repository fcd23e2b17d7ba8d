/*
 * Collects process CPU load and operating-system memory figures through the platform management
 * beans. getInfo packs one CPU reading plus six values from the com.sun OperatingSystemMXBean
 * proxy into a long array; getCpuUsage samples process CPU time and JVM uptime 500 ms apart and
 * converts the difference into a percentage capped at 99.
 */
package uk.co.welmenex.stats.system;

import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.lang.management.RuntimeMXBean;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.management.MBeanServerConnection;

public class SystemInfo {
    /**
     * Returns CPU percent, processor count, committed virtual memory, free physical memory, free
     * swap, total physical memory and total swap, in that order, or null if the bean proxy cannot
     * be created; it blocks for about 500 ms inside getCpuUsage.
     */
    static public long[] getInfo(){
        try {
            long[] parts = new long[7];
            parts[0] = getCpuUsage();

            com.sun.management.OperatingSystemMXBean sys;
            MBeanServerConnection mbsc = ManagementFactory.getPlatformMBeanServer();
            sys = ManagementFactory.newPlatformMXBeanProxy(mbsc, "java.lang:type=OperatingSystem", com.sun.management.OperatingSystemMXBean.class);

            parts[1] = sys.getAvailableProcessors();
            parts[2] = sys.getCommittedVirtualMemorySize();
            parts[3] = sys.getFreePhysicalMemorySize();
            parts[4] = sys.getFreeSwapSpaceSize();
            parts[5] = sys.getTotalPhysicalMemorySize();
            parts[6] = sys.getTotalSwapSpaceSize();

            return parts;
        } catch (IOException ex) {
            Logger.getLogger(SystemInfo.class.getName()).log(Level.SEVERE, null, ex);
            return null;
        }
    }

    /**
     * Returns the share of all processors this process used over a roughly 500 ms window, from 0
     * to 99, or 0 if the proxy cannot be created.
     */
    static public int getCpuUsage(){
        try {
            //setup beans
            com.sun.management.OperatingSystemMXBean sys;
            MBeanServerConnection mbsc = ManagementFactory.getPlatformMBeanServer();
            sys = ManagementFactory.newPlatformMXBeanProxy(mbsc, "java.lang:type=OperatingSystem", com.sun.management.OperatingSystemMXBean.class);
            RuntimeMXBean runtime = ManagementFactory.getRuntimeMXBean();


            int availableProcessors = sys.getAvailableProcessors();
            long prevUpTime = runtime.getUptime();
            long prevPCTime = sys.getProcessCpuTime();
            double cpuUsage = -1; //in percent, function returns 0-100

            // If the sleep is interrupted the window is simply shorter and the figure is computed
            // over whatever time passed.
            try {
                Thread.sleep(500);
            } catch (InterruptedException ex) {
                Logger.getLogger(SystemInfo.class.getName()).log(Level.SEVERE, null, ex);
            }

            sys = (com.sun.management.OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
            long upTime = runtime.getUptime();
            long processCpuTime = sys.getProcessCpuTime();

            long elapsedCpu = processCpuTime - prevPCTime;
            long elapsedTime = upTime - prevUpTime;

            // CPU time is in nanoseconds and uptime in milliseconds, so dividing by
            // elapsedTime*10000 yields percent; 1,000,000,000 ns over 500 ms on 4 processors gives
            // 1e9/(500*10000*4) = 50.
            cpuUsage = Math.min(99F, elapsedCpu/(elapsedTime*10000F*availableProcessors));

            return (int)cpuUsage;
        } catch (IOException ex) {
            Logger.getLogger(SystemInfo.class.getName()).log(Level.SEVERE, null, ex);
            return 0;
        }
    }
}
