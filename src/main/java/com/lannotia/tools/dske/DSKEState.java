package com.lannotia.tools.dske;

public enum DSKEState {
	Null,
	Challenge, // Random1 encrypted with public key sent to service; awaiting response
	Result	// Encrypted session seed sent to service; awaiting commit
}
