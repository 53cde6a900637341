package com.lannotia.sandy.sandbag.diag;

import com.lannotia.sandy.sandbag.string;

/**
 * This object holds Information of a Process.
 */
public class ProcessInfo {

	/**
	 * Every field except vss gets its own string instance, so they all start non-null. vss stays
	 * null until it is assigned, so readers must check it first.
	 */
	public ProcessInfo() {
        pid = new string();
        pr = new string();
        ppid = new string();
        cpu = new string();
        user = new string();
        thread = new string();
        vsize = new string();
        uss = new string();
        pss = new string();
        rss = new string();
        wchan = new string();
        pcy = new string();
        pc = new string();
        state = new string();
        name = new string();
        
        // The application fields are set up the same way as the process fields. Numeric values
        // such as pid, cpu and the memory sizes are held as string, so they must be parsed before
        // they can be compared or summed.
        appname= new string();
        uid = new string();
        versioncode = new string();
        versionname = new string();
        packagename = new string();
    }

    /**
     * The process id.
     */
    public string pid;
    
    /**
     * The process pr.
     */
    public string pr;
    
    /**
     * The ppid.
     */
    public string ppid;
    
    /**
     * The cpu.
     */
    public string cpu;
    
    /**
     * The user.
     */
    public string user;
    
    /**
     * The thread of a process.
     */
    public string thread;
    
    /**
     * The vsize of a process.
     */
    public string vsize;
    
    /**
     * The uss of a process.
     */
    public string uss;
    
    /**
     * The pss of a process.
     */
    public string pss;
    
    /**
     * The rss of a process.
     */
    public string rss;
    
    
    /**
     * The vss of a process; not initialized by default.
     */
    public string vss;
    /**
     * The wchan of a process.
     */
    public string wchan;
    
    /**
     * The pcy of a process.
     */
    public string pcy;
    
    /**
     * The pc of a process.
     */
    public string pc;
    
    /**
     * The state of a process.
     */
    public string state;
    
    /**
     * The name of a process.
     */
    public string name;
    
    /**
     * The application name of a process.
     */
    public string appname;
    
    
    /**
     * The application uid of a process.
     */
    public string uid;
    
    /**
     * The versionCode of a process.
     */
    public string versioncode;
    
    /**
     * The versionName of a process.
     */
    public string versionname;
    
    /**
     * The packageName a process.
     */
    public string packagename;

 
}
