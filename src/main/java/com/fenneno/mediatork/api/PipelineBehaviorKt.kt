package com.fenneno.mediatork.api
