/*
 * Reads user account information from paths under /users through the inherited get call and
 * converts it into the interface's user result types. getUsers and getUserProfile copy fields from
 * the returned list or profile data. getCurrentUserType and getWorkProfileInfo read a single
 * unsigned byte and use it as an ordinal into a data-side enum. They then map that constant by
 * name onto the matching interface enum. Exceptions and out-of-range ordinals become Failure, and
 * the two ordinal methods report MethodNotAllowed when no byte comes back. The class keeps no
 * fields of its own.
 */
package com.lannotia.sandy.core.diag;

import com.lannotia.core.helpers.Reference;
import com.lannotia.core.logger.ApLog;
import com.lannotia.diagnostics.modules.data.UserProfile;
import com.lannotia.diagnostics.modules.data.UserType;
import com.lannotia.diagnostics.modules.data.UsersList;
import com.lannotia.messages.datatype.UINT_8;
import com.lannotia.sandy.core.DiagnosticsController;
import com.lannotia.sandy.sandbag.DataArray;
import com.lannotia.sandy.sandbag.ExecutionStatusCodes;
import com.lannotia.sandy.sandbag.diag.IUser;
import com.lannotia.sandy.sandbag.diag.UserInfo;
import com.lannotia.sandy.sandbag.diag.UserInfoListResult;
import com.lannotia.sandy.sandbag.diag.UserInfoResult;
import com.lannotia.sandy.sandbag.diag.UserTypeResult;
import com.lannotia.sandy.sandbag.diag.WorkProfileInfo;
import com.lannotia.sandy.sandbag.diag.WorkProfileInfoResult;
import com.lannotia.sandy.sandbag.string;

/**
 * User class that handles the following diagnostics: 1. Getting list of all
 * users on the phone 2. Get's information on specific user profile
 */
public class User extends DiagInternals implements IUser {

	protected User(DiagnosticsController controller) {
		super(controller);
	}

	/**
	 * Get's the list of users on the phone
	 */
	@Override
	public UserInfoListResult getUsers() {
		UserInfoListResult result = new UserInfoListResult();

		try {
			Reference<UsersList> userlist = new Reference<UsersList>(
					new UsersList());
			// This get overload takes no timeout argument, unlike the storage calls.
			result.status = get("/users/list", userlist);

			// Convert Android User Info object to Sandy User Info object
			if (userlist.get() != null) {
				// Entries are added in the order the list returns them; a null users list throws
				// inside the try and ends as Failure.
				for (UsersList.UserInfo info : userlist.get().users) {
					result.value.add(new UserInfo(new string(info.userName),
							info.userId, info.isEnabled, info.isOwner,
							info.isManagedProfile, info.isRestricted,
							info.isGuest, info.serialnumber));
				}
			}
		} catch (Exception e) {
			ApLog.printStackTrace(e);
			result.status = ExecutionStatusCodes.Failure;
		}

		return result;
	}

	/**
	 * Get's information on a specific user
	 */
	@Override
	public UserInfoResult getUserProfile(String userId) {
		UserInfoResult result = new UserInfoResult();
		try {
			Reference<UserProfile> userprofile = new Reference<UserProfile>(
					new UserProfile());
			// userId goes into the path unchecked; String.format writes a null id as the text
			// null.
			result.status = get(String.format("/users/list/%s/info", userId),
					userprofile);
			// Status comes from get whether or not a profile is copied; with no data, result.value
			// keeps its initial fields.
			if (userprofile.get() != null) {
				result.value.id = userprofile.get().userId;
				result.value.name = new string(userprofile.get().userName);
				result.value.isEnabled = userprofile.get().isEnabled;
				result.value.isGuest = userprofile.get().isGuest;
				result.value.isManagedProfile = userprofile.get().isManagedProfile;
				result.value.isOwner = userprofile.get().isOwner;
				result.value.isRestricted = userprofile.get().isRestricted;
				result.value.userHandle = userprofile.get().userHandle;
			}

		} catch (Exception e) {
			ApLog.printStackTrace(e);
			result.status = ExecutionStatusCodes.Failure;
		}

		return result;
	}

	@Override
	public UserTypeResult getCurrentUserType() {
		UserTypeResult result = new UserTypeResult();
		try {

			// The byte starts at 0 but is used only if the Reference still holds a value after the
			// call.
			Reference<UINT_8> ordinal=new Reference<UINT_8>(new UINT_8((byte)0));
			result.status = get("/users/current/type", ordinal);
			if(ordinal.get()!=null && ordinal.get().getData() != null)
			{
				final UserType [] values = UserType.values();
				// An ordinal at or above the enum's length is rejected with Failure rather than
				// indexing past the end of values.
				if(ordinal.get().getData() >= values.length)
				{
					result.status = ExecutionStatusCodes.Failure;
				}
				else
				{
					// Because the byte is read as an ordinal, reordering or inserting constants in
					// the data-side UserType changes which type a given byte selects. The switch
					// then maps by name, so the interface enum's order does not matter.
					UserType type = values[ordinal.get().getData()];
					// A data constant with no case here would leave result.value unset while
					// status keeps the value from get.
					switch(type)
					{
					case Owner:
						result.value = com.lannotia.sandy.sandbag.diag.UserType.Owner;
						break;
					case ManagedOwner:
						result.value = com.lannotia.sandy.sandbag.diag.UserType.ManagedOwner;
						break;
					case ProfileOwner:
						result.value = com.lannotia.sandy.sandbag.diag.UserType.ProfileOwner;
						break;
					case Guest:
						result.value = com.lannotia.sandy.sandbag.diag.UserType.Guest;
						break;
					case Other:
						result.value = com.lannotia.sandy.sandbag.diag.UserType.Other;	
						break;
					}
						
				}
			}
			else
			{
				// A missing byte is reported as MethodNotAllowed, not Failure, which lets callers
				// tell it apart from an out-of-range or failed read.
				result.status = ExecutionStatusCodes.MethodNotAllowed;
			}
			
		}
		catch(Exception ex)
		{
			ApLog.printStackTrace(ex);
			result.status = ExecutionStatusCodes.Failure;
		}
		
		return result;
	}
	
	@Override
	public WorkProfileInfoResult getWorkProfileInfo() {
		
		WorkProfileInfoResult result = new WorkProfileInfoResult();
		try {

			Reference<UINT_8> ordinal=new Reference<UINT_8>(new UINT_8((byte)0));
			result.status = get("/users/workprofile/info", ordinal);
			if(ordinal.get()!=null && ordinal.get().getData() != null)
			{
				
				// Uses the same ordinal scheme as getCurrentUserType, against the data-side
				// WorkProfileInfoResult enum. That enum shares its simple name with the interface
				// result type, so it is fully qualified.
				final com.lannotia.diagnostics.modules.data.WorkProfileInfoResult [] values = com.lannotia.diagnostics.modules.data.WorkProfileInfoResult.values();
				if(ordinal.get().getData() >= values.length)
				{
					result.status = ExecutionStatusCodes.Failure;
				}
				else
				{
					// On success the status from get is kept; only the mapped value is set here.
					com.lannotia.diagnostics.modules.data.WorkProfileInfoResult info = values[ordinal.get().getData()];
					switch(info)
					{
					case CONFIGURED:
						result.value = WorkProfileInfo.CONFIGURED;
						break;
					case NOT_CONFIGURED:
						result.value = WorkProfileInfo.NOT_CONFIGURED;
						break;
					case INFORMATION_NOT_RETRIEVBLE:
						result.value = WorkProfileInfo.INFORMATION_NOT_RETRIEVBLE;
						break;
					case NOT_ABLE_CONFIGURE:
						result.value = WorkProfileInfo.NOT_ABLE_CONFIGURE;
						break;
					case NOT_SUPPORTED_DEVICE:
						result.value = WorkProfileInfo.NOT_SUPPORTED_DEVICE;
						break;
					}
						
				}
				
			}
			else
			{
				// As in getCurrentUserType, no byte from the device means MethodNotAllowed.
				result.status = ExecutionStatusCodes.MethodNotAllowed;
			}
			
		}
		catch(Exception ex)
		{
			ApLog.printStackTrace(ex);
			result.status = ExecutionStatusCodes.Failure;
		}
		
		return result;
	}

}
