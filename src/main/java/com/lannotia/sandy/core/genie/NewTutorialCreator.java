package com.lannotia.sandy.core.genie;

import com.lannotia.genie.messages.bearer.EditTutorial;
import com.lannotia.genie.messages.bearer.NewTutorial;
import com.lannotia.messages.bearer.BearerMessage;
import com.lannotia.sandy.core.GenieController;
import com.lannotia.sandy.sandbag.SResult;
import com.lannotia.sandy.sandbag.genie.INewTutorialCreator;
import com.lannotia.sandy.sandbag.genie.NewTutorialResult;

/**
 * This class facilitates interactions with Genie upon creation of a new tutorial.
 *
 */
public class NewTutorialCreator implements INewTutorialCreator
{
    /**
     * Instance of GenieController which defines all the primitives for Genie interactions
     */
    GenieController genieController;
    
    /**
     * Constructor
     * @param genieController
     */
    public NewTutorialCreator(GenieController genieController)
    {
        this.genieController = genieController;
    }

    /**
     * This routine handles all the interactions with Genie upon starting the creation of a new tutorial
     * @param tutorialUuid - GUID of the tutorial being created
     * @return - Result of the new tutorial creation interaction with Genie 
     */
    @Override
    public SResult<NewTutorialResult> newTutorialRequest(String tutorialUuid) 
    {
        NewTutorial.Request request = new NewTutorial.Request();         
        request.tutorialUuid.setData(tutorialUuid);
        NewTutorialResult playTutorialResult = new NewTutorialResult();
        
        // A null reply from the controller counts as no response: posted is false with a fixed
        // error text.
        BearerMessage response = genieController.sendRequest(request);
        if(response != null)
        {
            // Assumes the controller returns the response type matching the request; any other
            // type throws ClassCastException, which is not caught here.
            NewTutorial.Response newTutorialResponse = (NewTutorial.Response)response;
            playTutorialResult.posted = newTutorialResponse.isPosted();
            playTutorialResult.postError = newTutorialResponse.getPostError();
        }
        else
        {
            playTutorialResult.posted = false;
            playTutorialResult.postError = "No response received";
        } 
        
        return new SResult<NewTutorialResult>(playTutorialResult);
    }

    /**
     * This routine handles all the interactions with Genie for editing an existing tutorial
     * @param tutorialUuid - GUID of the tutorial being edited
     * @return - Result of the tutorial editing interaction with Genie 
     */
    @Override
    public SResult<NewTutorialResult> editTutorial(String tutorialUuid) {
        EditTutorial.Request request = new EditTutorial.Request();         
        // The edit request carries the id in its tutorialId field rather than in a tutorialUuid
        // field.
        request.tutorialId.setData(tutorialUuid);
        // The edit result uses the same result type and reply fields as newTutorialRequest, so
        // callers can handle both the same way.
        NewTutorialResult playTutorialResult = new NewTutorialResult();
        
        BearerMessage response = genieController.sendRequest(request);
        if(response != null)
        {
            // Genie answers an edit request with EditTutorial.Response.
            EditTutorial.Response editTutorialResponse = (EditTutorial.Response)response;
            playTutorialResult.posted = editTutorialResponse.isEdited();
            playTutorialResult.postError = editTutorialResponse.getEditError();
        }
        else
        {
            playTutorialResult.posted = false;
            playTutorialResult.postError = "No response received";
        } 
        
        return new SResult<NewTutorialResult>(playTutorialResult);
    }

}
