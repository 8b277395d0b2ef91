package com.evvinex.caredroid.careapp.utils;
