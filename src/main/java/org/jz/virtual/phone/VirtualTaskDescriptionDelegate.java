/*
 * Implements TaskDescriptionDelegate with no overrides of its own.
 */
package org.jz.virtual.phone;

import com.lody.virtual.client.hook.delegate.TaskDescriptionDelegate;

public class VirtualTaskDescriptionDelegate implements TaskDescriptionDelegate {
}
