/*
 * Maps the integer codes 1 to 4 onto enrollment states; any other value, including 0, parses to
 * NONE.
 */
package com.lannotia.core.preferences;

public enum EnrollmentState {
	NotEnrolled, Failed, Enrolled, UserCancelled, NONE;

	public static EnrollmentState parse(int value) {
		switch (value) {
		case 1:
			return NotEnrolled;

		case 2:
			return Failed;

		case 3:
			return Enrolled;

		case 4:
			return UserCancelled;

		default:
			return NONE;
		}
	}

};
