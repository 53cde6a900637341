package com.lannotia.sandy.sandbag.diag;

/**
 * Interface provides methods for device user.
 *
 */
public interface IUser {

  /**
   * Returns the current user type.
   *
   * @return UserTypeResult contains current user type (admin/restricted profile/guest/ secondary
   *     user) and indicating the success or failure of the operation.
   */
  UserTypeResult getCurrentUserType();

  /**
   * Returns the all the users on the device.
   *
   * @return UserInfoListResult containing list of users like admin/restricted profile/guest/ user2
   *     and indicating the success or failure of the operation.
   */
  UserInfoListResult getUsers();

  /**
   * Returns the specific user information from the user name for the respective user on the device.
   *
   * @return UserInfoResult containing specific user information like id, name, isRemoved etc and
   *     indicating the success or failure of the operation.
   */
  UserInfoResult getUserProfile(String userName);

  /**
   * Returns work profile information.
   *
   * @return WorkProfileInfoResult containing work profile related information and indicating the
   *     success or failure of the operation.
   */
  WorkProfileInfoResult getWorkProfileInfo();
}
