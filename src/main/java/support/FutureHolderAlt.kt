/*
 * A ResultRecipient that adds nothing beyond the interface.
 */
package support

import camera.ResultRecipient

class FutureHolderAlt : ResultRecipient
