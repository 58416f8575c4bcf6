// Stand-in for NeoForge's TransactionContext: the open transaction handed to insert/extract calls.
package net.neoforged.neoforge.transfer.transaction;

// Transaction is the only implementation; journals read its depth through package access.
public interface TransactionContext {
}
