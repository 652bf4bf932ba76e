package com.belrovia.network

/**
 * HTTP header names match case-insensitively, so only the spelling of these keys matters.
 */
const val USER_ID = "x-user-id"
const val VERSION_ID = "x-version"
const val APPLICATION_ID = "x-application-id"
const val APPLICATION = "application"
const val PROFILE_ID = "x-profile-id"
const val AUTHORIZATION = "Authorization"
const val APPLICATION_NAME = "Prenatal"
const val BEGINNER_WORKOUT_APPLICATION_NAME = "Beginner"
/**
 * Standard HTTP 401 Unauthorized status code.
 */
const val AUTHORIZATION_CODE = 401
const val AUTHORIZATION_MESSAGE = "Authorization Required"
const val INVALID_ACCESS_TOKEN = "Invalid Access Token"

const val APP_VERSION_URL = "/api/AppVersions/findOne"
const val NOTIFICATION_URL = "/api/Users/notificationSettings"
