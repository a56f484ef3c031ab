package com.obnenor.gandalf.model
