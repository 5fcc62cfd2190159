// Stand-in for Fyber's RequestError: why an ad request failed (never sent here: requests answer "no ad").
package com.fyber.requesters;

public class RequestError {
}
