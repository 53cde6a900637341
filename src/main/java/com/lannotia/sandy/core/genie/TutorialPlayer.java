/*
 * Plays tutorials by sending ExecuteAll requests through the shared GenieController and converting
 * the reply into result objects. postPlayRequest passes the caller's asynchronous flag through and
 * copies posted, error and rating from the reply, while execute always sends a synchronous request
 * and maps the reply to an ExecuteState. In both methods a null reply becomes a failure result
 * carrying a fixed message instead of an exception.
 */
package com.lannotia.sandy.core.genie;

import com.lannotia.genie.messages.bearer.ExecuteAll;
import com.lannotia.messages.bearer.BearerMessage;
import com.lannotia.sandy.core.GenieController;
import com.lannotia.sandy.sandbag.SResult;
import com.lannotia.sandy.sandbag.genie.ExecuteState;
import com.lannotia.sandy.sandbag.genie.ExecuteStateResult;
import com.lannotia.sandy.sandbag.genie.ExecuteSubState;
import com.lannotia.sandy.sandbag.genie.ITutorialPlayer;
import com.lannotia.sandy.sandbag.genie.PlayTutorialResult;
import com.lannotia.sandy.sandbag.string;

public class TutorialPlayer implements ITutorialPlayer {
	GenieController genieController;
	
	public TutorialPlayer (GenieController genieController) {
		this.genieController = genieController;
	}
	@Override
	public SResult<PlayTutorialResult> postPlayRequest(String tutorialUuid, boolean asynchronous) {
		ExecuteAll.Request request = new ExecuteAll.Request();
		request.tutorialUuid.setData(tutorialUuid);
		request.setAsynchronous(asynchronous);
		
		PlayTutorialResult playTutorialResult = new PlayTutorialResult();
		
		BearerMessage response = genieController.sendRequest(request);
		if(response != null)
		{
			ExecuteAll.Response exeAllResponse = (ExecuteAll.Response)response;
			playTutorialResult.posted = exeAllResponse.isPosted();
			playTutorialResult.postError = exeAllResponse.getPostError();
			playTutorialResult.rating = exeAllResponse.getRating();
		}
		else
		{
			// A null reply is reported as not posted, with rating 0 and a fixed error text.
			playTutorialResult.posted = false;
			playTutorialResult.postError = "No response received";
			playTutorialResult.rating = 0;
		}
		
		return new SResult<PlayTutorialResult>(playTutorialResult);
	}

	@Override
	public String executeAsync(String tutorialUuid) {
		return null;
	}

	@Override
	public ExecuteStateResult getStatus(String handle) {
		return null;
	}

	@Override
	public ExecuteStateResult execute(String tutorialUuid) {
		ExecuteAll.Request request = new ExecuteAll.Request();
		request.tutorialUuid.setData(tutorialUuid);
		// The request is always synchronous here, whatever the caller wants, unlike in
		// postPlayRequest.
		request.setAsynchronous(false);
		
		ExecuteStateResult playTutorialResult = new ExecuteStateResult();
		
		BearerMessage response = genieController.sendRequest(request);
		if(response != null)
		{
			ExecuteAll.Response exeAllResponse = (ExecuteAll.Response)response;
			// A posted reply maps to Completed and an unposted one to Completed with an Error
			// sub-state; subState is left unset for a posted reply.
			playTutorialResult.state = ExecuteState.Completed;
			if(!exeAllResponse.isPosted())
				playTutorialResult.subState = ExecuteSubState.Error;
			// statusMessage wraps the post error in both outcomes, so a posted reply still carries
			// whatever text getPostError returns.
			playTutorialResult.statusMessage = new string(exeAllResponse.getPostError());
		}
		else
		{
			// A missing reply is still reported as Completed; the Error sub-state and the fixed
			// message set it apart from a success.
			playTutorialResult.state = ExecuteState.Completed;
			playTutorialResult.subState = ExecuteSubState.Error;
			playTutorialResult.statusMessage = new string("No Response from Genie");
		}
		
		return playTutorialResult;
	}

}
