package com.obnenor.gandalf
