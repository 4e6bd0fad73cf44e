/*
 * Declares a parameterless Exception subclass that carries no message or cause.
 */
package com.telteren.shababmall.utils

class UnauthorizedException() : Exception()
