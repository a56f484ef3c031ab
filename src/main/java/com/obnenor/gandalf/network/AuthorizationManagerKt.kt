package com.obnenor.gandalf.network
