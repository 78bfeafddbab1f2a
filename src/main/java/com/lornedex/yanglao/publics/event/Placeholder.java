/*
 * An empty class in the event package; it declares no members.
 */
package com.lornedex.yanglao.publics.event;

public class Placeholder {
}
