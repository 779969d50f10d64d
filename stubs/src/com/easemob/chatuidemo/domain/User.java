// Stand-in for the Easemob chat UI demo's contact type (com.easemob.chatuidemo.domain.User).
package com.easemob.chatuidemo.domain;

public class User {
}
