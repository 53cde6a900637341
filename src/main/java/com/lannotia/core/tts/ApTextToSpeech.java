/*
 * Keeps one TextToSpeech engine behind a lazily created singleton and marks it ready once the
 * engine's init callback reports success. getInstance builds the engine with the first context it
 * gets, and later calls ignore their context. dispose shuts the engine down and clears readiness,
 * after which speak, setPitch and setSpeed do nothing because they check the engine for null. The
 * pitch and speed setters map levels 1 to 7 onto factors 0.4 to 1.6 in steps of 0.2.
 */
package com.lannotia.core.tts;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import com.lannotia.core.interfaces.IDisposable;

public class ApTextToSpeech implements IDisposable, TextToSpeech.OnInitListener
{
	private static ApTextToSpeech instance = null;
	private Context mContext;
	private TextToSpeech mTextToSpeech;
	/**
	 * Only onInit sets this, and only on SUCCESS. speak does not check it, so text sent before
	 * init finishes still goes to the engine.
	 */
	private boolean mTextToSpeechReady = false;

    private ApTextToSpeech(Context context)
    {
    	this.mContext = context;
    	mTextToSpeech = new TextToSpeech(this.mContext, this);
    }

    public static ApTextToSpeech getInstance(Context context)
    {
        if (instance == null)
            instance = new ApTextToSpeech(context);
        return instance;
    } 
    
    @Override
	public void onInit(int status)
	{
    	if (status == TextToSpeech.SUCCESS)
    		mTextToSpeechReady = true;
	}

    public boolean isReady()
    {
    	return mTextToSpeechReady;
    }
    
	@Override
	public void dispose()
	{
		if (mTextToSpeech != null)
		{
			mTextToSpeech.shutdown();
			mTextToSpeech = null;
		}
		mTextToSpeechReady = false;
	}

	public void speak(String text, int queueMode)
	{
		if (mTextToSpeech != null)
		{
			mTextToSpeech.speak(text, queueMode, null);
		}
	}
	
	public void setPitch(int level)
	{
		if (mTextToSpeech != null)
		{
			switch(level)
			{
			// Level 3 gives 0.8, while level 0 or 8 falls to the default 1.0, the same as level 4.
			// setSpeed uses the same mapping.
			case 1:
				mTextToSpeech.setPitch(0.4f);
				break;
				
			case 2:
				mTextToSpeech.setPitch(0.6f);
				break;

			case 3:
				mTextToSpeech.setPitch(0.8f);
				break;
				
			case 4:
				mTextToSpeech.setPitch(1.0f);
				break;

			case 5:
				mTextToSpeech.setPitch(1.2f);
				break;

			case 6:
				mTextToSpeech.setPitch(1.4f);
				break;
				
			case 7:
				mTextToSpeech.setPitch(1.6f);
				break;
				
			default:
				mTextToSpeech.setPitch(1.0f);
				break;
			}
		}
	}

	public void setSpeed(int level)
	{
		if (mTextToSpeech != null)
		{
			switch(level)
			{
			case 1:
				mTextToSpeech.setSpeechRate(0.4f);
				break;
				
			case 2:
				mTextToSpeech.setSpeechRate(0.6f);
				break;

			case 3:
				mTextToSpeech.setSpeechRate(0.8f);
				break;
				
			case 4:
				mTextToSpeech.setSpeechRate(1.0f);
				break;

			case 5:
				mTextToSpeech.setSpeechRate(1.2f);
				break;

			case 6:
				mTextToSpeech.setSpeechRate(1.4f);
				break;
				
			case 7:
				mTextToSpeech.setSpeechRate(1.6f);
				break;
				
			default:
				mTextToSpeech.setSpeechRate(1.0f);
				break;
			}
		}
	}
	
}
