/*
 * A ResultRecipient that adds no members of its own.
 */
package app.plugin.bridge

import camera.ResultRecipient

class FutureHolder : ResultRecipient
