/*
 * Drives the audio diagnostics module through two toggle checks and a set of volume reads and
 * writes, timing each call and gathering the results into output.result. Haptic feedback and
 * ringtone mute are each read, switched one way, read, switched back, and read again, so the log
 * shows the state around every change. Before the mute check, the volume range for each of six
 * sound control types is read, and the run ends by setting every one of those types with the same
 * argument. Every measurement first resets the shared stopwatch, and logInfo lines mark the start
 * and end of each group in the same logger.
 */
package com.lannotia.sanskripts.sandy.test;

import com.lannotia.sandy.sandbag.ILogger;
import com.lannotia.sandy.sandbag.IRuntimeContext;
import com.lannotia.sandy.sandbag.IStopwatch;
import com.lannotia.sandy.sandbag.diag.IAudio;
import com.lannotia.sandy.sandbag.diag.SoundControlType;
import com.lannotia.sandy.sandbag.string;

public class IAudioTest {

	/**
	 * Takes no inputs; as a non-static inner class, an instance needs an enclosing IAudioTest.
	 */
	public class In{
		//add any public input variables here as needed	
	}
	
	public class Out {
		/**
		 * Stays empty when debug mode skips the whole body of run.
		 */
		public string result = new string();//add more public return variables here as needed
	}
	
	public int run(IRuntimeContext context, In input, Out output){
		// The 200 returned below does not depend on this branch, so a skipped run looks the same
		// to the caller apart from the empty result.
		if(!context.isDebugEnabled()) {
			IStopwatch stopWatch = context.getStopwatch();
			ILogger logger = context.getLogger();
			IAudio audio = context.getDiagnostics().getAudio(); //locate the applicable modules as needed
			logger.logInfo("Begin Checking Haptic Feedback..........................");//add any logging statements
			stopWatch.reset();
			// This first read records haptic feedback as found on entry, before the run changes
			// it.
			logger.instrument("HapticStatus", audio.isHapticFeedbackEnabled(), stopWatch);         
			stopWatch.reset();
			logger.instrument("EnableHaptic", audio.enableHapticFeedback(), stopWatch);         
			stopWatch.reset();
			logger.instrument("HapticState", audio.isHapticFeedbackEnabled(), stopWatch);         
			stopWatch.reset();
			// After this disable, haptic feedback is left off whatever it was at the start; the
			// read below confirms the final state.
			logger.instrument("DisableHaptic", audio.disableHapticFeedback(), stopWatch);         			
			stopWatch.reset();
			logger.instrument("HapticState", audio.isHapticFeedbackEnabled(), stopWatch);
			logger.logInfo("End Checking Haptic Feedback..........................");//add any logging statements
			stopWatch.reset();
			// These range reads run before the volume writes further down, so they reflect the
			// device before this run changed any volume.
			logger.instrument("AlarmVolumeRange", audio.getSoundVolumeValuesAsNumericArray(SoundControlType.Alarm), stopWatch);         
			stopWatch.reset();
			logger.instrument("CallVolumeRange", audio.getSoundVolumeValuesAsNumericArray(SoundControlType.Call), stopWatch);                                                                                                                                                                                    
			stopWatch.reset();
			logger.instrument("SoundVolumeRange", audio.getSoundVolumeValuesAsNumericArray(SoundControlType.Media), stopWatch);                                                                                                                                                                                
			stopWatch.reset();
			logger.instrument("NotificationVolumeRange", audio.getSoundVolumeValuesAsNumericArray(SoundControlType.Notifications), stopWatch);                                                                                                                                                                                
			stopWatch.reset();
			logger.instrument("RingtoneVolumeRange", audio.getSoundVolumeValuesAsNumericArray(SoundControlType.Ringtone), stopWatch);                                                                                                                                                                                
			stopWatch.reset();
			logger.instrument("SystemVolumeRange", audio.getSoundVolumeValuesAsNumericArray(SoundControlType.System), stopWatch);         
			//add any logging statements
			logger.logInfo("Begin Checking Sound Mute..........................");
			stopWatch.reset();
			logger.instrument("RingtoneMuteStatus", audio.isSoundMuted(SoundControlType.Ringtone), stopWatch);                          
			stopWatch.reset();
			// Ringtone is muted and then unmuted below, so the run leaves it unmuted even if it
			// was muted on entry.
			logger.instrument("RingtoneMute", audio.muteSound(SoundControlType.Ringtone), stopWatch);  
			stopWatch.reset();
			logger.instrument("RingtoneMuteStatus", audio.isSoundMuted(SoundControlType.Ringtone), stopWatch);  
			stopWatch.reset();
			logger.instrument("RingtoneUnMute", audio.unmuteSound(SoundControlType.Ringtone), stopWatch);  
			stopWatch.reset();
			logger.instrument("RingToneMuteStatus", audio.isSoundMuted(SoundControlType.Ringtone), stopWatch);
			logger.logInfo("End Checking Sound Mute..........................");//add any logging statements
			//add any logging statements
			logger.logInfo("Begin Checking Set Sound Volume..........................");//add any logging statements
			stopWatch.reset();
			// The same argument 3 is passed for all six types, and these writes are left in place
			// when the run ends.
			logger.instrument("AlarmSetVolume", audio.setSoundVolume(SoundControlType.Alarm,3), stopWatch);        
			stopWatch.reset();
			logger.instrument("CallSetVolume", audio.setSoundVolume(SoundControlType.Call,3), stopWatch);           
			stopWatch.reset();
			logger.instrument("MusicSetVolume", audio.setSoundVolume(SoundControlType.Media,3), stopWatch);     
			stopWatch.reset();
			logger.instrument("NotificationSetSoundVolume", audio.setSoundVolume(SoundControlType.Notifications,3), stopWatch);                                                                                                                                                                                    
			stopWatch.reset();
			logger.instrument("RingToneSetSoundVolume", audio.setSoundVolume(SoundControlType.Ringtone,3), stopWatch);                                                                                                                                                                                                                                       
			stopWatch.reset();
			logger.instrument("StreamSetSoundVolume", audio.setSoundVolume(SoundControlType.System,3), stopWatch);        
			logger.logInfo("End Checking Set Sound Volume..........................");
			// Gathers the instrumented results this logger collected during the run.
			output.result = logger.getInstrumentedResult();
		}
		return 200;
	}

}
