/*
 * Implements ComponentDelegate with no overrides of its own.
 */
package org.jz.virtual.phone;

import com.lody.virtual.client.hook.delegate.ComponentDelegate;

public class VirtualComponentDelegate implements ComponentDelegate {
}
