/*
 * Root content URI all contracts extend, from EveryTask.providerAuthority.
 */
package com.telvelin.everytask.provider;

import android.net.Uri;

import com.telvelin.everytask.EveryTask;

public class ProviderRoot {

	static final Uri baseUri = Uri.parse("content://" + EveryTask.providerAuthority);
}
