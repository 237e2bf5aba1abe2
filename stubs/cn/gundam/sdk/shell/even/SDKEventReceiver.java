// Stand-in for the UC game SDK (a sign-in and billing service, not rebuilt here): the base of an
// object whose @Subscribe methods receive the SDK's events.
package cn.gundam.sdk.shell.even;

public abstract class SDKEventReceiver {
}
