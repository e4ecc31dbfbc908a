/*
 * A navigation action that opens the logout screen and carries an optional result_key argument in
 * a map. getArguments always writes the key, as null when unset, so the destination can read it
 * from the bundle. equals, hashCode and toString use the key and the action id.
 */
package com.gallarex.btbattery.ui.account;

import android.os.Bundle;

import app.ids.ResourceIdsC;

import java.util.HashMap;

import navigation.Action;

public abstract class LogoutActions {

	public static class LogoutAction implements Action {

		/**
		 * Records whether result_key was ever set, not just its value, so equals treats unset and
		 * set-to-null as different.
		 */
		private final HashMap arguments = new HashMap();

		private LogoutAction() {
		}

		@Override
		public Bundle getArguments() {
			Bundle result = new Bundle();
			if (arguments.containsKey("result_key")) {
				result.putString("result_key", (String)arguments.get("result_key"));
			} else {
				result.putString("result_key", null);
			}
			return result;
		}

		@Override
		public int getActionId() {
			return ResourceIdsC.actionOpenLogout;
		}

		public String getResultKey() {
			return (String)arguments.get("result_key");
		}

		public LogoutAction setResultKey(String resultKey) {
			arguments.put("result_key", resultKey);
			return this;
		}

		@Override
		public boolean equals(Object object) {
			if (this == object) {
				return true;
			}
			if (object == null || getClass() != object.getClass()) {
				return false;
			}

			LogoutAction that = (LogoutAction)object;

			if (arguments.containsKey("result_key") != that.arguments.containsKey("result_key")) {
				return false;
			}
			if (getResultKey() != null ? !getResultKey().equals(that.getResultKey()) : that.getResultKey() != null) {
				return false;
			}
			if (getActionId() != that.getActionId()) {
				return false;
			}

			return true;
		}

		@Override
		public int hashCode() {
			int result = 1;
			// Uses the same key and id as equals, so equal actions hash alike; unset and null keys
			// share a hash, which the contract allows.
			result = 31 * result + (getResultKey() != null ? getResultKey().hashCode() : 0);
			result = 31 * result + getActionId();
			return result;
		}

		@Override
		public String toString() {
			return "ActionOpenLogout(actionId=" + getActionId() + "){"
			       + "resultKey="
			       + getResultKey()
			       + "}";
		}
	}

	/**
	 * The only way to create the action, because the constructor is private.
	 */
	public static LogoutAction logoutAction() {
		return new LogoutAction();
	}
}
