/*
 * Callbacks a controller back end reports to: connection, button and axis changes, player-index
 * mapping, and short user messages.
 */
package com.dorrovo.v3x.input;

public interface GameControllerListener
{
	void onJoystickConnected(int joystickId, int userIndex, int userType, int axisCaps, int buttonCount);
	void onJoystickButton(int buttonId, int buttonValue);
	void onJoystickAxisMoved(int axisId, int axisValue, int axisState);
	int transformPlayerIndex(int controllerIndex);
	void showToast(String pMessage);
}
