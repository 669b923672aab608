package com.pelrelio.db.dao.idao;

/**
 * The log table tb_log; its rows are read and written through XmLogProvider.
 */
public interface ILogDao {
}
