/*
 * Collects per-app CPU usage on Android by running shell commands and parsing their text output.
 * getTopProcessList reads one pass of `top`. getTopPsUsageList works through getPsCpuList instead:
 * it lists processes with `ps`, reads each remaining process's `/proc/<pid>/stat` through
 * readDetails, and estimates an average CPU percentage since the process started. Both paths turn
 * package names into labels through PackageManager, falling back to the raw name when the lookup
 * fails. Every spawned process and reader is handed to release, which closes the reader and
 * destroys the process.
 */
package com.lannotia.diagnostics.modules.helper;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.SystemClock;

import com.lannotia.core.logger.ApLog;
import com.lannotia.core.utils.StringUtils;
import com.lannotia.diagnostics.modules.data.AppCpuUsageList;
import com.lannotia.diagnostics.modules.data.AppCpuUsageList.AppCpuUsage;
import com.lannotia.diagnostics.modules.data.AppKind;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;

public class AppCpuUsageHelper 
{
	/**
	 * Orders entries by ascending cpuUsage and returns 0 on ties; comparing instead of subtracting
	 * keeps fractional percentages from truncating to 0.
	 */
	static Comparator<AppCpuUsage> comparator = new Comparator<AppCpuUsage>()
	        {

	            public int compare(AppCpuUsage lhs, AppCpuUsage rhs) 
	            {
	                return (lhs.cpuUsage < rhs.cpuUsage) ? -1 : (lhs.cpuUsage > rhs.cpuUsage) ? 1 : 0 ;
	            }
	            
	        };
	        /**
	         * Same ascending order as the comparator above; getTopPsUsageList wraps it in
	         * Collections.reverseOrder to get highest usage first.
	         */
	        static Comparator<AppCpuUsage> cpuUsageComparator = new Comparator<AppCpuUsage>()
	                {

	                    public int compare(AppCpuUsage lhs, AppCpuUsage rhs) 
	                    {
	                        return (lhs.cpuUsage < rhs.cpuUsage) ? -1 : (lhs.cpuUsage > rhs.cpuUsage) ? 1 : 0 ;
	                    }
	                    
	                };
	                /**
	                 * Runs `top` once and returns rows in the order top printed them, capped by
	                 * top's own `-m count` limit. Any failure during the run is logged and the
	                 * entries collected so far are returned.
	                 */
	                public static AppCpuUsageList getTopProcessList(Context context, int count)
	        {
	            AppCpuUsageList appCpuUsageList = new AppCpuUsageList();
	            PackageManager packageManager = context.getPackageManager();
	            Process process = null;
	            BufferedReader in = null;
	            try
	            {
	                process = Runtime.getRuntime().exec("top -n 1 -m " + count);
	                // Blocks until top exits, so the whole output is read only after the single
	                // iteration has finished.
	                process.waitFor();
	                in = new BufferedReader(new InputStreamReader(process.getInputStream()));
	                String line;
	                boolean startLineFound = false;
	                while((line = in.readLine()) != null) 
	                {
	                    line = line.trim();
	                    if(startLineFound)
	                    {
	                        // A data row looks like "1234 0 5% S ..."; splitting on whitespace
	                        // puts the CPU column at index 2.
	                        String[] s = line.split("\\s+");
	                        if(s.length  >= 9)
	                        {
	                            AppCpuUsage app = new AppCpuUsage();
	                            if(s[2].endsWith("%"))
	                            {
	                                // Strips a trailing percent sign so "5%" parses as 5.
	                                s[2] =  s[2].substring(0, s[2].length()-1);
	                            }
	                            app.cpuUsage = Integer.parseInt(s[2]);
	                            // The package name is read when the row has nine or ten
	                            // columns; otherwise it keeps its default.
	                            if(s.length == 10)
	                            {
	                                app.packageName = s[9];
	                            }
	                            else if(s.length == 9)
	                            {
	                                app.packageName = s[8];
	                            }
	                            try {
	                                // GET_UNINSTALLED_PACKAGES lets the lookup also match packages
	                                // removed but with data kept; otherwise the label falls back
	                                // to the package name.
	                                app.name = packageManager.getApplicationLabel(packageManager.getApplicationInfo(app.packageName, PackageManager.GET_UNINSTALLED_PACKAGES)).toString();
	                            } catch (NameNotFoundException e) {
	                                ApLog.printStackTrace(e);
	                                app.name = app.packageName;
	                            }
	                            appCpuUsageList.apps.add(app);
	                        }
	                    }
	                    // This check comes after the parse step, so the header row itself is never
	                    // parsed, and only the rows after it are.
	                    if(!line.isEmpty() && StringUtils.containsIgnoreCase(line, "CPU%"))
	                    {
	                        startLineFound = true;
	                    }
	                   
	                }
	            }
	            catch(Exception ex)
	            {
	                ApLog.printStackTrace(ex);
	            }
	            finally
	            {
	                release(in, process);
	            }
	            return appCpuUsageList;
	        }
	                /**
	                 * Builds one entry per package from `ps` output, with cpuUsage as average
	                 * percent of one CPU since each process started. Entries are added to the
	                 * result only at the end, so an exception anywhere in the scan (for example a
	                 * bad PID or a missing /proc file) returns an empty list.
	                 */
	                private static AppCpuUsageList getPsCpuList(Context context)
	                {
	                    AppCpuUsageList appCpuUsageList = new AppCpuUsageList();
	                    PackageManager packageManager =  context.getPackageManager();
	                    Process process = null;
	                    BufferedReader in = null;
	                    try
	                    {
	                        HashMap<Integer, String> processses = new HashMap<Integer, String>();
	                        process = Runtime.getRuntime().exec("ps");
	                        in = new BufferedReader(new InputStreamReader(process.getInputStream()));
	                        String line;
	                        boolean startLineFound = false;
	                        while((line = in.readLine()) != null) 
	                        {
	                            line = line.trim();
	                            if(startLineFound)
	                            {
	                                String[] s = line.split("\\s+");
	                                // In `ps` rows, index 1 is the PID and index 8 is the process
	                                // name; a repeated PID overwrites the earlier name.
	                                processses.put(Integer.parseInt(s[1]), s[8]);
	                            }
	                            if(!line.isEmpty() && line.contains("PID"))
	                            {
	                                startLineFound = true;
	                            }
	                        }
	                        process.waitFor();
	                
	                    //  Remove process names without a package-like form.
	                        Iterator<Integer> iterator = processses.keySet().iterator();
	                        // Keys are gathered first and removed after the loop, because removing
	                        // from a HashMap while iterating its key set throws
	                        // ConcurrentModificationException.
	                        ArrayList<Integer> deletedItem = new ArrayList<Integer>(); 
	                        while(iterator.hasNext())
	                        {
	                            Integer key = iterator.next();
	                            // Names without a dot, such as kernel threads or daemons, are
	                            // dropped, and so are names containing a slash, such as paths to
	                            // native binaries.
	                            if(!processses.get(key).contains("."))
	                            {
	                                deletedItem.add(key);
	                            }
	                            if(processses.get(key).contains("/") && !deletedItem.contains(key))
	                            {
	                                deletedItem.add(key);
	                            }
	                            if(processses.get(key).contains(":") && !deletedItem.contains(key))
	                            {
	                            }
	                            
	                        }
	                         for(int i=0;i<deletedItem.size(); i++)
	                         {
	                             processses.remove(deletedItem.get(i));
	                         }
	                         deletedItem.clear();
	                         
	                         iterator = processses.keySet().iterator();
	                         HashMap<String ,AppCpuUsage> detailsMap = new HashMap<String, AppCpuUsage>();
	                         totalCPUJiffies();
	                         // Clock ticks per second, used to turn the tick counts from /proc
	                         // into seconds.
	                         final int hertz = 100; // assumed clock ticks per second
	                         while(iterator.hasNext())
	                         {
	                            Integer key = iterator.next();
	                              CpuUsageDetails details = readDetails(key);
	                              if (details==null) 
	                              {
	                              
	                                ApLog.e("can't read proc stat for this process ", "");
	                                continue;
	                              }                                
	                                System.err.println("Details:"+details);
	                                  // Integer division gives whole seconds since boot at process
	                                  // start, for example 12345 ticks / 100 = 123.
	                                  final double starttime = details.starttime / hertz;
	                                  // Elapsed seconds since the process started, for example
	                                  // 500000 ms since boot gives 500 - 123 = 377.
	                                  final double etime = SystemClock.elapsedRealtime()/1000L - starttime;
	                                  double cputime = details.utime + details.stime;
	                                  // Example: utime+stime = 754 ticks = 7.54 s, so 100 × 7.54 /
	                                  // 377 = 2.0 percent.
	                                  double percentUse = 100.00 * ((cputime / hertz) / etime);
	                                
	                                System.err.println(processses.get(key) + " :Deatils:"+percentUse);
	                                AppCpuUsage app = new AppCpuUsage();
	                                app.cpuUsage = percentUse;
	                                app.packageName = processses.get(key);
	                                try {
	                                    if(app.packageName.contains(":"))
	                                    {
	                                        // A process name like "com.example:remote" is cut to
	                                        // "com.example", so all processes of one app share one
	                                        // package key.
	                                        app.packageName = app.packageName.substring(0, app.packageName.indexOf(":"));
	                                    }
	                                    app.name = packageManager.getApplicationLabel(packageManager.getApplicationInfo(app.packageName, 0)).toString();
	                                } catch (NameNotFoundException e) {
	                                    ApLog.printStackTrace(e);
	                                    app.name = app.packageName;
	                                }
	                               // When a package already has an entry from another of its
	                               // processes, the percentages are summed and the new entry
	                               // replaces the old one in the map.
	                               if(detailsMap.containsKey(app.packageName))
	                               {
	                                   AppCpuUsage temp =  detailsMap.get(app.packageName);
	                                   app.cpuUsage = app.cpuUsage + temp.cpuUsage;
	                               }
	                                fillUserApp(app,context);
	                               
	                                detailsMap.put(app.packageName, app);
	                         }
	                            Iterator<String> keyIterator = detailsMap.keySet().iterator();
	                             while(keyIterator.hasNext())
	                             {
	                                 appCpuUsageList.apps.add(detailsMap.get(keyIterator.next())) ;
	                             }
	                          
	                         
	                        
	                    }
	                    catch (Exception e) 
	                    {
	                        ApLog.printStackTrace(e);
	                    }
	                    finally
	                    {
	                        release(in, process);
	                    }
	                    return appCpuUsageList;
	                }
	        /**
	         * Holds tick counts read from one `/proc/<pid>/stat` line; only utime, stime and
	         * starttime feed the percentage, while cutime and cstime show up only in toString.
	         */
	        private static class CpuUsageDetails
	        {
	          int utime;
	          int stime;
	          int cutime;
	          int cstime;
	          int starttime;
	          public CpuUsageDetails(int utime, int stime, int cutime, int cstime, int starttime) {
	            this.utime = utime;
	            this.stime = stime;
	            this.cutime = cutime;
	            this.cstime = cstime;
	            this.starttime = starttime;
	          }
	          public String toString()
	          {
	              return utime + ":" + stime + ":"+  cutime + ":" + cstime + ":" + starttime; 
	          }
	        };
	        /**
	         * Sets app_kind to USER when the package lacks FLAG_SYSTEM and returns true;
	         * otherwise, or when the lookup throws, it returns false, leaving app_kind at SYSTEM
	         * or unchanged.
	         */
	        private static boolean fillUserApp(AppCpuUsage appCpuUsage , Context ctx )
	        {
	            try
	            {
	                ApplicationInfo ai = ctx.getPackageManager().getApplicationInfo( appCpuUsage.packageName, PackageManager.GET_META_DATA);
	                if ((ai.flags&ApplicationInfo.FLAG_SYSTEM) == 0) 
	                {
	                 appCpuUsage.app_kind = AppKind.USER.getValue();
	                 return true;
	                }
	                appCpuUsage.app_kind = AppKind.SYSTEM.getValue();
	            }
	            catch(Exception ex)
	            {
	                ApLog.printStackTrace(ex);
	            }
	           return false;
	        }
	        /**
	         * Reads the first line of /proc/stat, the aggregate "cpu" line, and sums user, nice,
	         * system, iowait, irq and softirq ticks, leaving out idle at index 4. For example,
	         * "cpu 100 5 50 900 10 1 2" gives 100+5+50+10+1+2 = 168. It returns 0 when the output
	         * is empty.
	         */
	        private static long totalCPUJiffies() throws Exception {
	          Process process = Runtime.getRuntime().exec(
	              String.format("cat /proc/stat"));
	          process.waitFor();
	          BufferedReader reader = new BufferedReader(new InputStreamReader(
	              process.getInputStream()));
	          String load = reader.readLine();
	          // Only the first line is needed, so the reader and process are released before
	          // parsing.
	          release(reader, process);
	          if (load != null) 
	          {
	        
	            // split on one or more spaces
	            String[] toks = load.trim().split("\\s+");
	                
	            long used =
	                Long.parseLong(toks[1])
	                    + Long.parseLong(toks[2])
	                    + Long.parseLong(toks[3])               
	                    + Long.parseLong(toks[5])           // iowait
	                    + Long.parseLong(toks[6])           // irq
	                    + Long.parseLong(toks[7]);          // softirq
	                
	          
	            return used;
	          }
	          return 0;
	        } 
	        /**
	         * Parses `/proc/<pid>/stat`: zero-based tokens 13, 14, 15, 16 and 21 are utime, stime,
	         * cutime, cstime and starttime. It returns null when the output is empty or invalid,
	         * and releases the reader and process on every path.
	         */
	        private static CpuUsageDetails readDetails(Integer key) throws Exception {
	          Process process = Runtime.getRuntime().exec(
	              String.format("cat /proc/%d/stat", key));
	          BufferedReader reader = null;
	          try {
	          process.waitFor();
	          reader = new BufferedReader(new InputStreamReader(
	              process.getInputStream()));
	          String load = reader.readLine();
	          
	          if (StringUtils.isValid(load)) 
	          {
	           String[] toks = load.trim().split("\\s+");
	            CpuUsageDetails details = new CpuUsageDetails(
	                Integer.parseInt(toks[13]),
	                Integer.parseInt(toks[14]),
	                Integer.parseInt(toks[15]),
	                Integer.parseInt(toks[16]),
	                Integer.parseInt(toks[21]));
	            return details;
	          }
	          return null;
	          } finally {
	            release(reader, process);
	          }
	        }
	        /**
	         * Accepts null for either argument. A failure while closing is logged and does not
	         * stop the process from being destroyed.
	         */
	        private static void release(BufferedReader in, Process process)
	        {
	            try
	            {
	                if(in != null)
	                {
	                    in.close();
	                }
	            }
	            catch(Exception ex)
	            {
	                ApLog.printStackTrace(ex);
	            }
	            if(process != null)
	            {
	                process.destroy();
	            }
	        }
	        /**
	         * Sorts the `ps`-based entries from highest to lowest cpuUsage and keeps the first
	         * count of them. For example, 7 entries with count 5 keep the top 5, and count 0 gives
	         * an empty list.
	         */
	        public static AppCpuUsageList getTopPsUsageList(Context context, int count)
	        {
	            AppCpuUsageList ordererList = new AppCpuUsageList();
	            AppCpuUsageList unorderd =  getPsCpuList(context);
	            Collections.sort(unorderd.apps,Collections.reverseOrder(cpuUsageComparator));
	            if(unorderd.apps.size() > count)
	            {
	                ordererList.apps.addAll(unorderd.apps.subList(0, count));
	            }
	            else
	            {
	                ordererList.apps.addAll(unorderd.apps);
	            }
	            return ordererList;
	        }

}
