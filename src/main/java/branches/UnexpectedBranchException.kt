/*
 * Unchecked exception that carries no message and no cause.
 */
package branches

class UnexpectedBranchException : RuntimeException()
