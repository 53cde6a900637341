/*
 * Builds one object per diagnostics area in its constructor, all sharing the same
 * DiagnosticsController, and hands them out through getters typed by the area interfaces. Nothing
 * is created lazily or replaced later, so each getter returns the same instance for the lifetime
 * of this object.
 */
package com.lannotia.sandy.core.diag;

import com.lannotia.core.logger.ApLog;
import com.lannotia.sandy.core.DiagnosticsController;
import com.lannotia.sandy.sandbag.ISandyContext;
import com.lannotia.sandy.sandbag.diag.IApn;
import com.lannotia.sandy.sandbag.diag.IApplication;
import com.lannotia.sandy.sandbag.diag.IAudio;
import com.lannotia.sandy.sandbag.diag.IBattery;
import com.lannotia.sandy.sandbag.diag.IBluetooth;
import com.lannotia.sandy.sandbag.diag.ICpu;
import com.lannotia.sandy.sandbag.diag.IDevice;
import com.lannotia.sandy.sandbag.diag.IDiagnostics;
import com.lannotia.sandy.sandbag.diag.IDisplaySettings;
import com.lannotia.sandy.sandbag.diag.ILocation;
import com.lannotia.sandy.sandbag.diag.IMessage;
import com.lannotia.sandy.sandbag.diag.INetwork;
import com.lannotia.sandy.sandbag.diag.INfc;
import com.lannotia.sandy.sandbag.diag.IPhone;
import com.lannotia.sandy.sandbag.diag.IProcess;
import com.lannotia.sandy.sandbag.diag.IRadio;
import com.lannotia.sandy.sandbag.diag.ISecurity;
import com.lannotia.sandy.sandbag.diag.IStorage;
import com.lannotia.sandy.sandbag.diag.IUser;
import com.lannotia.sandy.sandbag.diag.IWiFi;

public class Diagnostics implements IDiagnostics {

	/**
	 * Package-private fields, set only in the constructor; device stays null if building Device
	 * throws.
	 */
	IDevice device = null;
	IApn apn=null;	
	IApplication application = null;
	IProcess process=null;
	IBattery battery = null;
	INetwork network= null;
	IRadio radio = null;
	INfc nfc=null;
	IWiFi wiFi = null;
	IBluetooth bluetooth = null;
	ILocation location = null;
	IStorage storage = null;
	IAudio audio = null;
	IMessage message=null;
	IDisplaySettings displaySettings = null;
	IPhone phone = null;
	ICpu cpu = null;
	IUser user = null;
	ISecurity security = null;
	
	
	public Diagnostics(DiagnosticsController controller, ISandyContext sandyContext) {
		// Only the Device construction is guarded: a failure there is logged and getDevice then
		// returns null, while an exception from any later constructor leaves this constructor.
		try{
			device = new Device(controller);
		}catch(Exception ex)
		{
			ApLog.printStackTrace(ex);
		}
		apn = new Apn(controller);
		// Application, Radio, Nfc, DisplaySettings and Phone also receive the sandbox context.
		application = new Application(controller,  sandyContext);
		process=new Process(controller);
		battery = new Battery(controller);
		network = new Network(controller);
		// getContext() is called on sandyContext here, so a null sandyContext makes this
		// constructor throw by this line at the latest.
		radio = new Radio(controller, sandyContext.getContext());
		nfc=new Nfc(controller, sandyContext.getContext());
		wiFi = new Wifi(controller);
		bluetooth = new Bluetooth(controller);
		location = new Location(controller);
		storage = new Storage(controller);
		audio = new Audio(controller);
		message=new Message(controller);
		// DisplaySettings builds its own Battery for power-save calls, a second instance beside
		// the battery field, both over the same controller.
		displaySettings = new DisplaySettings(controller, sandyContext.getContext());
		phone = new Phone(controller, sandyContext.getContext());
		cpu = new Cpu(controller);
		user= new User(controller);
		security = new Security(controller);
	}

	@Override
	public IDevice getDevice() {
		// Null when the Device construction failed in the constructor.
		return device;
	}

	@Override
	public IApn getAPN() {
		return apn;
	}

	@Override
	public IApplication getApplication() {
		return application;
	}

	@Override
	public IProcess getProcess() {
		return process;
	}

	@Override
	public IBattery getBattery() {
		return battery;
	}

	@Override
	public INetwork getNetwork() {
		return network;
	}

	@Override
	public IRadio getRadio() {
		return radio;
	}

	@Override
	public INfc getNfc() {
		return nfc;
	}

	@Override
	public IWiFi getWiFi() {
		return wiFi;
	}

	@Override
	public IBluetooth getBluetooth() {
		return bluetooth;
	}

	@Override
	public ILocation getLocation()
	{
		return location;
	}

	@Override
	public IStorage getStorage() {
		return storage;
	}
	
	@Override
	public IAudio getAudio() {
		return audio;
	}

	@Override
	public IMessage getMessage() {
		return message;
	}

	@Override
	public IDisplaySettings getDisplaySettings() {
		return displaySettings;
	}

	@Override
	public IPhone getPhone() {
		return phone;
	}

	@Override
	public ICpu getCpu() {
		return cpu;
	}

	@Override
	public IUser getUser() {
		return user;
	}

	@Override
	public ISecurity getSecurity() {
		return security;
	}

}
