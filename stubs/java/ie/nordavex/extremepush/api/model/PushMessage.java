/*
 * Stand-in for the push SDK's PushMessage model (the SDK is not part of this build): the project
 * uses it only as a type, so it has no members.
 */
package ie.nordavex.extremepush.api.model;

/**
 * A received push message.
 */
public class PushMessage {
}
