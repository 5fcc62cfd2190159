package com.bridano.sdkandroid;

// Empty class
class NoOpHolder {
}
