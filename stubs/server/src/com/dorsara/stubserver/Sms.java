/*
 * Stand-in for the SMS gateway behind the company's trading server, written for this project.
 * A device-like service that only prints: each code it "sends" goes to standard output as
 * "SMS to <mobile>: <code>", and the last code per number is kept for the server to check and for
 * tests to read.
 */
package com.dorsara.stubserver;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

final class Sms {
	/** A code older than this is stale. */
	static final long VALID_MILLIS = 10 * 60 * 1000L;

	private record Code(String code, long sentAt, boolean used) {
	}

	private final SecureRandom random = new SecureRandom();
	private final Map<String, Code> last = new HashMap<>();

	synchronized String send(String mobile) {
		String code = String.format("%06d", random.nextInt(1000000));
		last.put(mobile, new Code(code, System.currentTimeMillis(), false));
		System.out.println("SMS to " + mobile + ": " + code);
		return code;
	}

	/** The last code sent to mobile, used or not; null when none was sent. */
	synchronized String last(String mobile) {
		Code c = last.get(mobile);
		return c == null ? null : c.code();
	}

	/** True when code is the last one sent to mobile, unused and fresh; it is then used up. */
	synchronized boolean use(String mobile, String code) {
		Code c = last.get(mobile);
		if (c == null || c.used() || !c.code().equals(code)
				|| System.currentTimeMillis() - c.sentAt() > VALID_MILLIS) {
			return false;
		}
		last.put(mobile, new Code(c.code(), c.sentAt(), true));
		return true;
	}

	synchronized void clear() {
		last.clear();
	}
}
