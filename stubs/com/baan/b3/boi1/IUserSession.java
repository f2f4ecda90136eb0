// Stand-in for the ERP's BOI toolkit (not the real library): a session of an ERP user.
package com.baan.b3.boi1;

public interface IUserSession {
}
