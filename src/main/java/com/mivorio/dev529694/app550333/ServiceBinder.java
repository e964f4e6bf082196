package com.mivorio.dev529694.app550333;

import android.app.Service;
import android.os.Binder;

/**
 * The binder of the app's local services; clients cast getService() to the service they bound.
 */
public class ServiceBinder extends Binder {
	private final Service service;

	public ServiceBinder(Service service) {
		this.service = service;
	}

	public Service getService() {
		return service;
	}
}
